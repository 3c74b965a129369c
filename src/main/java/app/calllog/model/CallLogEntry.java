/*
 * Plain mutable holder for one call-log row that CallLogAdapter displays.
 */
package app.calllog.model;

public class CallLogEntry {

    public String name;

    public String phoneNumber;

    public String noOfTimes;

    public String dateText;
}
