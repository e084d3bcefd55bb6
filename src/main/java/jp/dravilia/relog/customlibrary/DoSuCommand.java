/*
 * Runs shell commands in one long-lived root shell started with su. Command text goes to the
 * shell's stdin and replies are read from its stdout. A read echoes a fixed marker and collects
 * lines until that marker comes back, so each read returns only the output of the writes before
 * it. Callers must call init and get true, then pair write calls with read, and end with deinit.
 * init uses the same marker round trip to check that the shell answers.
 */
package jp.dravilia.relog.customlibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * root 権限のシェル (su) でコマンドを実行するクラス
 */
public class DoSuCommand {

	// 出力の区切りとして echo する文字列
	private static final String STR_END_MARK = "--DoSuCommand-end--";

	private Process _process = null;
	private OutputStream _out = null;
	private BufferedReader _in = null;

	/**
	 * root シェルを起動
	 * @return 起動できなければ false
	 */
	public boolean init(){
		try {
			ProcessBuilder builder = new ProcessBuilder("su");
			// Error output goes to /dev/null, so it never mixes into the stdout lines that
			// readToEndMark compares against the marker.
			builder.redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")));
			_process = builder.start();
			_out = _process.getOutputStream();
			_in = new BufferedReader(new InputStreamReader(_process.getInputStream()));
			// シェルが応答するか確認
			if(readToEndMark() != null){
				return true;
			}
		} catch (IOException e) {
			// su が無い
		}
		// Reached when su cannot start and also when the shell ends before echoing the marker.
		// deinit clears the fields, so later write calls do nothing and read returns an empty
		// string.
		deinit();
		return false;
	}

	/**
	 * コマンドを書き込む (改行まで含めて渡す)
	 */
	public void write(String command){
		if(_out == null)return;
		try {
			_out.write(command.getBytes());
			_out.flush();
		} catch (IOException e) {
			// シェルが終了している
		}
	}

	/**
	 * ここまでに書き込んだコマンドの出力を取得
	 */
	public String read(){
		String ret = readToEndMark();
		return ret == null ? "" : ret;
	}

	/**
	 * 書き込んだコマンドの終了を待ってシェルを終了
	 */
	public void deinit(){
		if(_process == null)return;
		write("exit\n");
		try {
			_out.close();
			_process.waitFor();
		} catch (IOException e) {
			// 終了済み
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		_process.destroy();
		_process = null;
		_out = null;
		_in = null;
	}

	// 区切り文字列までの出力を取得 (シェルが終了していれば null)
	private String readToEndMark(){
		if(_in == null)return null;
		write("echo " + STR_END_MARK + "\n");
		StringBuilder builder = new StringBuilder();
		try {
			String line;
			// Lines are joined with single newlines and no trailing one, so output "x\ny\n"
			// followed by the marker gives "x\ny". If the stream ends before the marker, the shell
			// has exited and null is returned.
			while((line = _in.readLine()) != null){
				if(line.equals(STR_END_MARK)){
					return builder.toString();
				}
				if(builder.length() != 0){
					builder.append("\n");
				}
				builder.append(line);
			}
		} catch (IOException e) {
			// 読み込みエラー
		}
		return null;
	}
}
