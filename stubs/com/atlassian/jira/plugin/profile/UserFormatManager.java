/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package com.atlassian.jira.plugin.profile;

public interface UserFormatManager
{
    /** The user shown as HTML in the format of the given type; id names the element. */
    String formatUser(String username, String type, String id);
}
