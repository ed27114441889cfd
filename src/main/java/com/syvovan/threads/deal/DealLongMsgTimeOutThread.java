/*
 * Looks up long messages whose splice has timed out, at most 1000 per query, and marks each with
 * the response and failure description of the longSpliceFail error code. It hands them to the
 * reject queue, writes them to long-message history and deletes their rows from
 * submit_message_long by submit_sn. When nothing is found it sleeps five seconds. Any exception is
 * logged and followed by a one-second pause. doStop clears the flag and interrupts the thread, so
 * a pending sleep ends early.
 */
package com.syvovan.threads.deal;

import com.syvovan.dao.CheckDAO;
import com.syvovan.form.ErrCode;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.selbelio.dataCenter.CacheCenter;
import com.selbelio.dataCenter.DataCenter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

@Service
public class DealLongMsgTimeOutThread extends Thread implements Stoppable {

    private Log log = CommonLogFactory.getLog(getClass());

    /**
     * Set true by the constructor, so checkIsStarted reports true from construction until doStop,
     * whether or not run has begun.
     */
    private volatile boolean isRunnable = false;

    @Resource
    private CheckDAO checkDAO;

    public DealLongMsgTimeOutThread() {

        isRunnable = true;
    }

    @Override
    public void run() {

        log.info("DealLongMsgTimeOutThread is start ... ");
        while (isRunnable) {
            try {
                List<SmsMessage> msgList = checkDAO.selectLongMsgTimeOut(1000);
                List<Integer> submit_sn_list = new ArrayList<Integer>();
                if (msgList != null && msgList.size() > 0) {
                    for (SmsMessage each : msgList) {
                        submit_sn_list.add(each.getSubmit_sn());
                        each.setResponse(CacheCenter.getErrCode(ErrCode.codeName.longSpliceFail).getResponse());
                        each.setFail_desc(CacheCenter.getErrCode(ErrCode.codeName.longSpliceFail).getFail_desc());
                    }
                    DataCenter.addRejectMessage(msgList);
                    checkDAO.insertLongMsgHistoryByBatch(msgList);
                    // The collected submit_sn values are joined into an IN list, so 12, 15 and 20
                    // give "where submit_sn in (12,15,20)". The delete runs only after the history
                    // insert returned, so an exception before it leaves the rows in the table.
                    checkDAO.execute(new StringBuilder("delete from submit_message_long where submit_sn in (")
                        .append(StringUtils.join(submit_sn_list.toArray(), ",")).append(")").toString());
                } else {
                    sleep(5000);
                }
            } catch (Exception e) {
                log.error("DealLongMsgTimeOutThread Exception:", e);
                e.printStackTrace();
                try {
                    sleep(1000);
                } catch (InterruptedException e1) {

                }
            }
        }
        log.info("DealLongMsgTimeOutThread is terminal ... ");
    }

    public boolean checkIsStarted() {
        return isRunnable;
    }

    @Override
    public boolean doStop() {
        isRunnable = false;
        interrupt();
        return true;
    }
}
