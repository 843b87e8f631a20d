/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package org.ofbiz.core.entity;

import java.util.Map;

public class GenericValue
{
    private final Map<String, String> fields;

    public GenericValue(Map<String, String> fields)
    {
        this.fields = fields;
    }

    public String getString(String name)
    {
        // An unknown field gives null here, while OFBiz throws instead.
        return this.fields.get(name);
    }
}
