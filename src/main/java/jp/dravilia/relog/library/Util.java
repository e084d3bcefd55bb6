/*
 * Stateless helpers used across the app for debug logging, short messages and dialogs, sleeping,
 * copying files and finding external storage. The dialog helpers only build and show an
 * AlertDialog; the listener passed in is the only code run on a choice. The sleep and copy helpers
 * catch their checked exceptions. They report through the thread's interrupt flag, a boolean
 * result and the debug log.
 */
package jp.dravilia.relog.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * アプリ共通のユーティリティ
 */
public class Util {

	private static final String STR_LOG_TAG = "iSdBackup";

	/**
	 * デバッグログを出力
	 */
	public static void outputDebugLog(String message){
		Log.d(STR_LOG_TAG, message);
	}

	/**
	 * トーストを表示
	 */
	public static void showToast(Context context, String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * OK / Cancel のダイアログを表示 (OK で listener を実行)
	 */
	public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener){
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	/**
	 * リストのダイアログを表示
	 */
	public static void showListDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener){
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setItems(items, listener)
			.show();
	}

	/**
	 * 指定ミリ秒の待機
	 */
	public static void Sleep(int msec){
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			// Catching the exception clears the interrupt flag, so setting it again lets the
			// caller's loop or its next blocking call see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * ファイルのコピー (コピー先のフォルダも作成)
	 * @return 成功時 true
	 */
	public static boolean CopyFile(File src, File dest){
		File parent = dest.getParentFile();
		if(parent != null){
			// If the folders cannot be made, opening dest throws, and the method logs the error
			// and returns false.
			parent.mkdirs();
		}
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int size;
			// Copies in 8 KB chunks. The try-with-resources closes both streams even when a read
			// or write fails midway.
			while((size = in.read(buffer)) > 0){
				out.write(buffer, 0, size);
			}
			return true;
		} catch (IOException e) {
			outputDebugLog("copy error : " + e.getMessage());
			return false;
		}
	}

	/**
	 * SDカードのパスを取得 (末尾の / なし)
	 * @return マウントされていない場合は null
	 */
	public static String getSdcardPath(){
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			// Any other state, including a read-only mount, gives null.
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}
}
