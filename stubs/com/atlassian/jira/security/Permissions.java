/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package com.atlassian.jira.security;

public class Permissions
{
    public static final int PROJECT_ADMIN = 23;
    public static final int USER_PICKER = 27;
}
