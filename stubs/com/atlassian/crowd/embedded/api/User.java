/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package com.atlassian.crowd.embedded.api;

public class User
{
    private final String name;
    private final String displayName;

    public User(String name, String displayName)
    {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName()
    {
        return this.name;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }
}
