package kr.belnonex.com.ffw.daemon.core.config.model;

/**
 * Each value is a "from,to" charset pair; an empty value means no conversion.
 */
public class CharacterSet {
	private String input = "";
	private String output = "";

	public String getInput() {
		return DBCP.trim(input);
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getOutput() {
		return DBCP.trim(output);
	}

	public void setOutput(String output) {
		this.output = output;
	}
}
