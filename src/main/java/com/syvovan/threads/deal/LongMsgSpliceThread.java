/*
 * Repeatedly fetches up to 30000 long-message parts, joins them through
 * LongMessageHandler.spliceLongMessage, moves the spliced results in the database and then queues
 * them for system checking. After a non-empty batch it waits 10 ms, and after an empty one a
 * second. Errors in the splice steps are printed and the loop continues. Other errors in the loop
 * are logged. doStop clears the flag and interrupts any sleep.
 */
package com.syvovan.threads.deal;

import com.syvovan.dao.CheckDAO;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.selbelio.dataCenter.DataCenter;
import com.selbelio.utils.LongMessageHandler;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

@Service
public class LongMsgSpliceThread extends Thread implements Stoppable {

    private Log             log        = CommonLogFactory.getLog(getClass());

    /**
     * Set true by the constructor. doStop clears it, and the loop exits at its next check.
     */
    private volatile boolean isRunnable = false;

    @Resource
    private CheckDAO        checkDAO   = null;

    public LongMsgSpliceThread() {

        isRunnable = true;

    }

    @Override
    public void run() {

        while (isRunnable) {
            try {
                List<SmsMessage> splitList = checkDAO.querySplitLongMsg(30000);
                if (splitList != null && splitList.size() > 0) {
                    try {
                        List<SmsMessage> longMessageList = LongMessageHandler.spliceLongMessage(splitList);
                        // Moved first, so a failed move queues nothing and the next pass splices them once.
                        checkDAO.moveSplicedLongMessage(longMessageList);
                        DataCenter.addSystemCheckMessage(longMessageList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This short pause also follows a failed splice, so the next query comes only
                    // 10 ms later.
                    sleep(10);
                } else {
                    sleep(1000);
                }
            } catch (Exception e) {
                log.info("长短信拼接主循环异常", e);
            }

        }

    }

    @Override
    public boolean doStop() {

        isRunnable = false;
        interrupt();
        return true;
    }

}
