/* Stand-in for the maker's framework (can't be had): reads a data source file, whose root's child
 * elements give the keys and their trimmed text the values. */
package com.adventnet.ds.util;

import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DSPropScanner
{
	public Map<String, String> parseDS(String path) throws Exception
	{
		Map<String, String> properties = new HashMap<>();
		NodeList children = SecurityUtil.getDocumentBuilder().parse(new File(path)).getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child instanceof Element)
			{
				properties.put(child.getNodeName(), child.getTextContent().trim());
			}
		}
		return properties;
	}
}
