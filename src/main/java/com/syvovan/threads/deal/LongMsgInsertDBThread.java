/*
 * Drains long messages from DataCenter's insert queue and writes them to submit_message_long in
 * batches. Messages gather in smsList and are flushed at 1000, or whenever the queue returns null,
 * after which the thread sleeps one second. doStop clears isRunnable, interrupts the thread, waits
 * for run to finish and then flushes whatever is left in smsList.
 */
package com.syvovan.threads.deal;

import com.syvovan.dao.CheckDAO;
import com.syvovan.form.SmsMessage;
import com.syvovan.log.CommonLogFactory;
import com.syvovan.threads.Stoppable;
import com.selbelio.dataCenter.DataCenter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.springframework.stereotype.Service;

/**
 * 
 * 功能描述: 写db
 *
 */
@Service
public class LongMsgInsertDBThread extends Thread implements Stoppable {

    private Log log = CommonLogFactory.getLog(getClass());

    private volatile boolean isRunnable = false;

    /**
     * True while run executes. doStop polls it every 10 ms, so the final flush starts only after
     * the loop has stopped touching smsList.
     */
    private volatile boolean isRunning = false;

    @Resource
    private CheckDAO checkDAO = null;

    /**
     * Not synchronized. The run loop alone adds to and clears it until it exits, and only then
     * does doStop flush it.
     */
    private List<SmsMessage> smsList = new ArrayList<SmsMessage>();

    public LongMsgInsertDBThread() {

        isRunnable = true;
    }

    @Override
    public void run() {

        isRunning = true;
        while (isRunnable) {
            try {
                SmsMessage sms = DataCenter.getInsertDBLongMessage();
                if (sms != null) {
                    smsList.add(sms);
                    if (smsList.size() >= 1000) {
                        checkDAO.insertIntoSubmitMessageLong(smsList);
                        smsList.clear();
                    }
                } else {
                    // An empty queue flushes the partial batch, so a message does not wait for
                    // 1000 others to arrive before it is written.
                    checkDAO.insertIntoSubmitMessageLong(smsList);
                    smsList.clear();
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                log.info("longMsgToDbExcepiton:",e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }

        }
        isRunning = false;
    }

    public boolean doStop() {

        isRunnable = false;
        interrupt();
        // Waiting here keeps the final insert from racing a flush still running in the loop. An
        // insert failure inside run leaves isRunning true only until the loop sees the cleared
        // flag.
        while (isRunning) {
            try {
                sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        checkDAO.insertIntoSubmitMessageLong(smsList);
        smsList.clear();
        return true;
    }

}
