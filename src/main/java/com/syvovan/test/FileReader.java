/*
 * Reads a file of serialized SmsMessage objects back into a list and prints each message's content
 * and its length. Use it to check files such as those that receiveFileProductor.writeList
 * produces.
 */
package com.syvovan.test;

import com.syvovan.form.SmsMessage;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FileReader {

	public static void main(String[] args) throws UnsupportedEncodingException {
		String path = "G:/20140522034528100005_111.sms";
		List<SmsMessage> list = readSmsMessage(path);
		for (SmsMessage e : list){
			System.out.println(e.getMsg_content());
			System.out.println(e.getMsg_content().length());
		}
	}
	
	public static List<SmsMessage> readSmsMessage(String fleTrueURL) {
		List<SmsMessage> result = new ArrayList<SmsMessage>();
		ObjectInputStream ois = null;
		try {
			// ObjectInputStream first reads the stream header, so the file must start with one
			// ObjectOutputStream header, as writeList writes it.
			ois = new ObjectInputStream(new FileInputStream(fleTrueURL));
			SmsMessage tmp = null;
			// The loop normally ends when readObject throws EOFException at the end of the file;
			// the null check ends it only if a null was written.
			while ((tmp = (SmsMessage) ois.readObject()) != null) {
				result.add(tmp);
			}
		} catch (EOFException e) {
			// end of file reached, all objects read
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Close errors are ignored so that the list read so far is still returned.
			try {
				if (null != ois) {
					ois.close();
				}
			} catch (Exception e) {
			}
		}
		// After an error the list holds the objects read up to that point; a missing file gives an
		// empty list.
		return result;
	}
	
}
