/*
 * Collects one message form's fields in the order addField receives them.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.telegram;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed-length message layout: its fields in document order.
 */
public class MessageForm {
	private String name = null;
	private List fields = new ArrayList();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addField(Field field) {
		fields.add(field);
	}

	public List getFields() {
		// Returns the list itself, so a change made through it changes the form.
		return fields;
	}

	public Field getFieldByIndex(int index) {
		// An index outside zero to size minus one throws IndexOutOfBoundsException.
		return (Field) fields.get(index);
	}
}
