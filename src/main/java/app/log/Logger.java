/*
 * Stores the runtime name of the class it is built with in a public field.
 */
package app.log;

public  class Logger {

	public String className;

	public Logger(Class c) {
		className = c.getName();
	}

	public void log(String message, String message2){}
	public void logError(String message, Throwable e) {
	}
}
