/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package com.atlassian.jira.project;

import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class Project
{
    private final Long id;
    private final String key;

    public Project(Long id, String key)
    {
        this.id = id;
        this.key = key;
    }

    public Long getId()
    {
        return this.id;
    }

    public String getKey()
    {
        return this.key;
    }

    public GenericValue getGenericValue()
    {
        // Holds only id and key, unlike Jira's full project row.
        return new GenericValue(Map.of("id", String.valueOf(this.id), "key", this.key));
    }
}
