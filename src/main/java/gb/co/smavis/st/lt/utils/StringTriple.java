/*
 * Serializable holder of three strings, each null until set. It has no equals or hashCode, so two
 * triples compare by identity only.
 */
package gb.co.smavis.st.lt.utils;

import java.io.Serializable;

public class StringTriple implements Serializable {

	private String first = null;
	private String second = null;
	private String third = null;
	
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public String getThird() {
		return third;
	}
	public void setThird(String third) {
		this.third = third;
	}
	
	
}
