/* Stand-in for the maker's framework (can't be had): the one bean that the tools look up. */
package com.adventnet.mfw.bean;

import com.adventnet.persistence.PersistenceImpl;

public class BeanUtil
{
	public static Object lookup(String beanName)
	{
		if ("Persistence".equals(beanName))
		{
			return new PersistenceImpl();
		}
		throw new IllegalArgumentException("No bean named " + beanName);
	}
}
