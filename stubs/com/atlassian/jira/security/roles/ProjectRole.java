/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package com.atlassian.jira.security.roles;

public class ProjectRole
{
    private final String name;

    public ProjectRole(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }
}
