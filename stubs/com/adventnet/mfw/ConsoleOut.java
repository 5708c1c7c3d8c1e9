/* Stand-in for the maker's framework (can't be had): console output of the tools. */
package com.adventnet.mfw;

public class ConsoleOut
{
	public static void println(String message)
	{
		System.out.println(message);
	}
}
