/*
 * Starts and stops a long-running server made of many worker threads. main hands an instance to
 * OneObjectUtil.listen instead of calling start itself. start loads a Spring context and starts
 * the cache center and the repeat-message filter. It then puts each worker thread from the context
 * into a named map taken from the monitor thread and starts it, followed by the data transfer
 * service, a table-repair thread, a ten-minute statistics timer and finally the monitor. stop must
 * come after start, because it reads allThreads and dataTransferService, which only start assigns.
 */
package com.syvovan.main;

import com.syvovan.log.CommonLogFactory;
import com.syvovan.oneutil.IOneObjectInvokable;
import com.syvovan.oneutil.OneObjectUtil;
import com.syvovan.repeatFilter.EhcacheRepeatMsgFilter;
import com.syvovan.service.DataTransferService;
import com.syvovan.threads.Stoppable;
import com.syvovan.threads.check.CheckedMsgDealThread;
import com.syvovan.threads.check.ManualCheckToDBThread;
import com.syvovan.threads.check.SystemCheckDealThread;
import com.syvovan.threads.deal.BiFileTimeOutThread;
import com.syvovan.threads.deal.DealCatchTimeOutThread;
import com.syvovan.threads.deal.DealDeliverThread;
import com.syvovan.threads.deal.DealGroupMsgThread;
import com.syvovan.threads.deal.DealLongMsgTimeOutThread;
import com.syvovan.threads.deal.DealReportThread;
import com.syvovan.threads.deal.LongMsgInsertDBThread;
import com.syvovan.threads.deal.LongMsgSpliceThread;
import com.syvovan.threads.in.DealDeliverSaveThread;
import com.syvovan.threads.in.DealReportSaveThread;
import com.syvovan.threads.in.DealSubmitRespFileToCatch;
import com.syvovan.threads.in.RecvFilesDealThread;
import com.syvovan.threads.in.TestMessageDealThread;
import com.syvovan.threads.other.DealEveryDayCount;
import com.syvovan.threads.other.MonitorThread;
import com.syvovan.threads.other.RepairTablesThread;
import com.syvovan.threads.out.BiFileWriteThread;
import com.syvovan.threads.out.RejectFileWriteThread;
import com.syvovan.threads.out.SubmitFileWriteThread;
import com.syvovan.tool.monitor.ObjectMonitor;
import com.selbelio.dao.CacheDAO;
import com.selbelio.dao.DBCircumDAO;
import com.selbelio.dao.DataStatisticsDAO;
import com.selbelio.dataCenter.CacheCenter;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import org.apache.commons.logging.Log;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MainServer implements IOneObjectInvokable { 

    private Log log = CommonLogFactory.getLog(this.getClass());
    
    private DataTransferService dataTransferService = null;

    /**
     * Assigned in start from monitorThread.getAllThreads(); each worker started afterwards is put
     * here under a string key, and stop walks these keys.
     */
    private Map<String,Thread> allThreads = null;
    private DBCircumDAO dbCircumDAO;
    private DataStatisticsDAO dataStatisticsDAO;
    /**
     * Unlike the other workers, this thread is built with new from dbCircumDAO rather than fetched
     * from the Spring context.
     */
    private RepairTablesThread repairTablesThread;

    public static void main(String[] args){
        MainServer mainServer = new MainServer();
        OneObjectUtil.listen(mainServer); // 监听启动 停止命令
    }

    /**
     * Any exception is swallowed, InterruptedException included; Thread.sleep clears the interrupt
     * flag when it throws, so an interrupted caller just resumes early with no trace.
     */
    public void sleep(long sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (Exception e) {
            
        }
    }

    public void start() {
        log.info("程序启动");
        // Every DAO, worker thread and service below is fetched from this one context, loaded from
        // the classpath by the given XML path.
        ApplicationContext apx = new ClassPathXmlApplicationContext("com/syvovan/config/bean-config.xml");
        dataStatisticsDAO = (DataStatisticsDAO)apx.getBean("dataStatisticsDAO");
        dbCircumDAO = (DBCircumDAO)apx.getBean("dbCircumDAO");
        CacheDAO cacheDAO = (CacheDAO)apx.getBean("cacheDAO");
        // The DAO is handed over before doStart, so the cache center already has it when it
        // starts.
        CacheCenter.setCacheDAO(cacheDAO);
        CacheCenter.doStart();

        // --- 启动重复短信过滤工具
        EhcacheRepeatMsgFilter.doStart();
        
        
        // 增加程序资源监控
        try{
            // Built from the working directory, e.g. running from /opt/app on Unix gives
            // /opt/app/config/monitor.properties.
            String configPath = System.getProperty("user.dir")+ System.getProperty("file.separator") 
            +"config"+System.getProperty("file.separator")+"monitor.properties";
            ObjectMonitor.initObjectMonitor(configPath);
        }
        catch (Exception e) {
            // A failure here is only printed, and startup goes on without the resource monitor.
            e.printStackTrace();
        }

        // 监控线程
        MonitorThread monitorThread = (MonitorThread)apx.getBean("monitorThread");
        // 获取根据spring初始化得到的线程Bean
        allThreads = monitorThread.getAllThreads();
        // Half-second pause between obtaining the shared map and starting the first worker.
        sleep(500);

        // Each worker follows the same three steps: fetch it by bean name, put it in allThreads
        // under a key, then start it, so the map already holds the thread once it runs.
        SubmitFileWriteThread submitFileWriteThread = (SubmitFileWriteThread) apx.getBean("submitFileWriteThread");
        allThreads.put("submitFileWriteThread", submitFileWriteThread);
        submitFileWriteThread.start();
        
        RejectFileWriteThread rejectFileWriteThread = (RejectFileWriteThread) apx.getBean("rejectFileWriteThread");
        allThreads.put("rejectFileWriteThread", rejectFileWriteThread);
        rejectFileWriteThread.start();
        
        BiFileWriteThread biFileWriteThread = (BiFileWriteThread) apx.getBean("biFileWriteThread");
        allThreads.put("biFileWriteThread", biFileWriteThread);
        biFileWriteThread.start();

        
        DealCatchTimeOutThread dealCatchTimeOutThread = (DealCatchTimeOutThread)apx.getBean("dealCatchTimeOutThread");
        allThreads.put("dealCatchTimeOutThread", dealCatchTimeOutThread);
        dealCatchTimeOutThread.start();
        
        DealReportThread dealReportThread = (DealReportThread)apx.getBean("dealReportThread");
        allThreads.put("dealReportThread", dealReportThread);
        dealReportThread.start();
        
        CheckedMsgDealThread checkedMsgDealThread = (CheckedMsgDealThread)apx.getBean("checkedMsgDealThread");
        allThreads.put("checkedMsgDealThread", checkedMsgDealThread);
        checkedMsgDealThread.start();
        
        
        // 长短信 拼接 线程
        LongMsgSpliceThread longMsgSpliceThread = (LongMsgSpliceThread)apx.getBean("longMsgSpliceThread");
        // Only a few workers get an explicit thread name; the rest keep the JVM's default Thread-N
        // name.
        longMsgSpliceThread.setName("longMsgSpliceThread");
        allThreads.put("longMsgSpliceThread", longMsgSpliceThread);
        longMsgSpliceThread.start();
        
        // 长短信 入库 处理 线程
        LongMsgInsertDBThread longMsgInsertDBThread = (LongMsgInsertDBThread)apx.getBean("longMsgInsertDBThread");
        longMsgInsertDBThread.setName("LongMsgInsertDBThread");
        // The map key is capitalised here and differs from the bean name, so lookups into
        // allThreads must use this exact key.
        allThreads.put("LongMsgInsertDBThread", longMsgInsertDBThread);
        longMsgInsertDBThread.start();  
        
        // 加入 系统自检处理线程
        SystemCheckDealThread systemCheckDealThread = (SystemCheckDealThread) apx.getBean("systemCheckDealThread");
        systemCheckDealThread.setName("SystemCheckDealThread");
        allThreads.put("SystemCheckDealThread", systemCheckDealThread);
        systemCheckDealThread.start();
        
        // 加入 手动审核入库线程
        ManualCheckToDBThread manualCheckToDBThread = (ManualCheckToDBThread)apx.getBean("manualCheckToDBThread");
        allThreads.put("ManualCheckToDBThread", manualCheckToDBThread);
        manualCheckToDBThread.start();   
        
        // 处理需合并的短信
        DealGroupMsgThread dealGroupMsgThread = (DealGroupMsgThread) apx.getBean("dealGroupMsgThread");
        allThreads.put("dealGroupMsgThread", dealGroupMsgThread);
        dealGroupMsgThread.start();
        
        // 处理长短信碎片中的超时碎片
        DealLongMsgTimeOutThread dealLongMsgTimeOutThread = (DealLongMsgTimeOutThread)apx.getBean("dealLongMsgTimeOutThread");
        allThreads.put("dealLongMsgTimeOutThread", dealLongMsgTimeOutThread);
        dealLongMsgTimeOutThread.start();
        
        //  处理 bi_file 超时的线程
        BiFileTimeOutThread biFileTimeOutThread = (BiFileTimeOutThread)apx.getBean("biFileTimeOutThread");
        allThreads.put("biFileTimeOutThread", biFileTimeOutThread);
        biFileTimeOutThread.start();
        
        DealDeliverThread dealDeliverThread = (DealDeliverThread)apx.getBean("dealDeliverThread");
        allThreads.put("dealDeliverThread", dealDeliverThread);
        dealDeliverThread.start();
        
        RecvFilesDealThread recvFilesDealThread = (RecvFilesDealThread)apx.getBean("recvFilesDealThread");
        allThreads.put("recvFilesDealThread", recvFilesDealThread);
        recvFilesDealThread.start();
        
    
        TestMessageDealThread testMessageDealThread =  (TestMessageDealThread) apx.getBean("testMessageDealThread");
        allThreads.put("testMessageDealThread", testMessageDealThread);
        testMessageDealThread.start();
        
        DealReportSaveThread dealReportSaveThread = (DealReportSaveThread)apx.getBean("dealReportSaveThread");
        allThreads.put("dealReportSaveThread", dealReportSaveThread);
        dealReportSaveThread.start();

        DealDeliverSaveThread dealDeliverSaveThread = (DealDeliverSaveThread)apx.getBean("dealDeliverSaveThread");
        allThreads.put("dealDeliverSaveThread", dealDeliverSaveThread);
        dealDeliverSaveThread.start();

        DealSubmitRespFileToCatch dealSubmitRespFileToCatch = (DealSubmitRespFileToCatch)apx.getBean("dealSubmitRespFileToCatch");
        allThreads.put("dealSubmitRespFileToCatch", dealSubmitRespFileToCatch);
        dealSubmitRespFileToCatch.start();

        // 启动 dataTransferService 公共数据转移接口
        try { Thread.sleep(1000); } 
        catch (Exception e) { }
        // Fetched by type rather than by name, so the context must hold exactly one
        // DataTransferService bean, or getBean throws.
        dataTransferService = apx.getBean(DataTransferService.class);
        // The config path joins the working directory with a literal "/", unlike the monitor path,
        // which uses file.separator; doInit has to run before doStart.
        dataTransferService.doInit(System.getProperty("user.dir") + "/dataTransferConfig.xml");
        dataTransferService.doStart();
        
        // 启动维修数据库表的线程 repairTablesThread
        repairTablesThread = new RepairTablesThread(dbCircumDAO); 
        // Registered like the Spring workers, so stop reaches it as well if it implements
        // Stoppable.
        allThreads.put("repairTablesThread", repairTablesThread);
        repairTablesThread.start();
        
        // 定时更新 统计信息
        Timer timer = new Timer();
        // First run after 1000 ms, then every 10 * 60 * 1000 = 600000 ms, i.e. ten minutes. The
        // Timer is not in allThreads, so stop never cancels it, and only System.exit ends it.
        timer.schedule(new DealEveryDayCount(dataStatisticsDAO, false), 1000, 10 * 60 * 1000);
		
        try {Thread.sleep(1000);} catch (Exception e) {}

        // 最后启动  监控线程   
        monitorThread.start();
        
       
    }

	public void stop() {
        // Each key is looked up again to get its thread; the loop only calls doStop and does not
        // wait for any thread to finish.
        Iterator<String> allThreadIterator = allThreads.keySet().iterator();
        while (allThreadIterator.hasNext()) {
            Thread thread = allThreads.get(allThreadIterator.next());
            // Threads that do not implement Stoppable are skipped and keep running until
            // System.exit below.
            if(!(thread instanceof Stoppable)) {continue;}
            ((Stoppable)thread).doStop();
        }
        // Services are stopped after the worker threads, in roughly the reverse of start's order:
        // data transfer, repeat filter, cache center, then the object monitor.
        dataTransferService.doStop();
        EhcacheRepeatMsgFilter.doStop();
        CacheCenter.doStop();
        try{
            // As in start, a failure is only printed, so shutdown always goes on to the exit.
            ObjectMonitor.destoryObjectMonitor();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Gives threads that were told to stop one second to wind down before the process is
        // ended.
        try { Thread.sleep(1000); } 
        catch (InterruptedException e) { e.printStackTrace(); }
        System.out.println("-----> 程序关闭 <------");
        log.info("-----> 程序关闭 <------");
        // Ends the JVM with status 0 whatever threads are still alive, the statistics Timer's
        // non-daemon thread included.
        System.exit(0);
	}	 
}
