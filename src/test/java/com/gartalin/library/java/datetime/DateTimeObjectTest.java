/*
 * Sets a date as eight-digit text and checks that reading it back as a number keeps the same
 * digits.
 */
package com.gartalin.library.java.datetime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateTimeObjectTest
{
	@Test
	void dateAsANumberKeepsAnOddDay()
	{
		final DateTimeObject date = new DateTimeObject();
		date.setSTRDATE3("20261217");

		assertEquals(20261217d, date.getFFJDATE());
	}
}
