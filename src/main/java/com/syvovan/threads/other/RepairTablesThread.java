/*
 * Runs nightly table maintenance: run only creates a Timer and schedules tableMaintainer, which
 * repairs and then optimizes each table named in a plain-text list file, logging each DAO result.
 * The list is re-read from the working directory on every run, so edits take effect without a
 * restart.
 */
package com.syvovan.threads.other;

import com.syvovan.log.CommonLogFactory;
import com.selbelio.dao.DBCircumDAO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;

public class RepairTablesThread extends Thread{
	
	private Log log = CommonLogFactory.getLog(this.getClass());
	
	private DBCircumDAO dbCircumDAO;
	
	public RepairTablesThread(DBCircumDAO dbCircumDAO) {
		this.dbCircumDAO = dbCircumDAO;
	}
	
	@Override
	public void run() {
		
		Timer timer = new Timer();
		Calendar calendar = Calendar.getInstance();
		// 首次在次日凌晨3点左右执行，之后每天执行一次
		int delayHours = 27 - calendar.get(Calendar.HOUR_OF_DAY);
		// Example: started at 14:37, delay is 27 - 14 = 13 hours, so the first run is at 03:37
		// next day; minutes are kept. The delay is at most 27 hours, so the int millisecond
		// product stays in range.
		timer.schedule(new tableMaintainer(), 
				1000 * 60 * 60 * delayHours, 
				1000 * 60 * 60 * 24);
	}
	
	class tableMaintainer extends TimerTask{
		
		private List<String> tableList = null;
		
		public void run(){
			tableList = getTableList();
			for(String tableName:tableList){
				log.info("11  Repair Table " + dbCircumDAO.repairTable(tableName));
				log.info("11  Optimize Table " + dbCircumDAO.optimizedTable(tableName));
			}
		}
		
		private List<String> getTableList(){
			File proFile = new File("./maintenanceTableList.pro");
			
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(
						new InputStreamReader(new FileInputStream(proFile)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			List<String> tableList = new ArrayList<String>();
			// A missing file yields an empty list, so that run does nothing.
			if(reader == null){
				return tableList;
			}
			String tableName = "";
			try {
					while((tableName = reader.readLine())!=null){
						tableList.add(tableName.trim());
					}
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return tableList;
		}
	}
}
