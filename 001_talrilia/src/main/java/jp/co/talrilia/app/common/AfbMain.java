/*
 * Entry point: starts the application and exits the JVM with its result.
 */
package jp.co.talrilia.app.common;

/**
 * プログラムの開始点
 */
public class AfbMain {

	public static void main(String[] args) {
		System.exit(AfbApplication.getInstance().start(args, true));
	}
}
