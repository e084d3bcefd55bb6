/*
 * Appends timestamped entries to one file in the app's private storage and reads them back line by
 * line in the order written. Each entry is the date-time, a newline, then the message. Every
 * newline is then replaced by a backslash and n, so one entry always fills exactly one line.
 * getLogData returns the lines still in that escaped form. save is synchronized, so calls on the
 * same instance append whole lines one at a time.
 */
package jp.dravilia.relog.library;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 実行ログをアプリの内部ストレージに保存するクラス (1行1件、改行は文字列 \n で保存)
 */
public class LogManager {

	private static final String STR_LOG_FILE = "isdbackup_log.txt";

	private Context _context = null;

	public LogManager(Context context){
		_context = context;
	}

	/**
	 * 日時とメッセージを1件として追記
	 */
	public synchronized void save(String message){
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		String entry = (date + "\n" + message).replace("\n", "\\n");
		try (Writer writer = new OutputStreamWriter(_context.openFileOutput(STR_LOG_FILE, Context.MODE_APPEND), "UTF-8")) {
			writer.write(entry + "\n");
		} catch (IOException e) {
			Util.outputDebugLog("log save error : " + e.getMessage());
		}
	}

	/**
	 * 保存されたログ (古い順)
	 */
	public List<String> getLogData(){
		List<String> list = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(_context.openFileInput(STR_LOG_FILE), "UTF-8"))) {
			String line;
			while((line = reader.readLine()) != null){
				list.add(line);
			}
		} catch (IOException e) {
			// ログ未作成
		}
		return list;
	}
}
