/*
 * Prints a fixed version string to standard output when run as a program.
 */
package air.com.lingyu.zzxlmobile.elnera7500088bZOP6;

public class GetVersionCode {
	/**
	 * @param args
	 */
	public static void main(String[] args){
		String version = "1.8.2";
		System.out.println(version);
	}
}
