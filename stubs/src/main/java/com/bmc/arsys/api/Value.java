/* Stand-in for the AR System Java API: one field or column value as the stand-in's database holds it. */
package com.bmc.arsys.api;

public class Value {
	private final Object value;

	public Value(Object value) {
		this.value = value;
	}

	public DataType getDataType() {
		if (value == null)
			return DataType.NULL;
		return value instanceof String ? DataType.CHAR : DataType.INTEGER;
	}

	public int getIntValue() {
		return ((Number) value).intValue();
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
