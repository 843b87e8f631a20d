/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package com.atlassian.jira.security.roles;

import com.atlassian.crowd.embedded.api.User;

import java.util.Set;

public interface ProjectRoleActors
{
    Set<User> getUsers();
}
