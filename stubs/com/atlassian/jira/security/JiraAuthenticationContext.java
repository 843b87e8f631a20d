/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package com.atlassian.jira.security;

import com.atlassian.crowd.embedded.api.User;

public interface JiraAuthenticationContext
{
    User getLoggedInUser();
}
