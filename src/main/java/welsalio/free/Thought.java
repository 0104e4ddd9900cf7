/*
 * Plain holder for one diary entry's text, date, row id and mood.
 */
package welsalio.free;

public class Thought {
	public String post = "";
	public String date = "";
	public int id = 0;
	public int mood = -1;
}
