/*
 * Pairs one project role with its users for the panel view; the getters return the stored objects
 * themselves, so callers see the same set that was passed in.
 */
package jira.plugin.projectroletab;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.security.roles.ProjectRole;

import java.util.Set;

/**
 * this class stores project roles and the users associated with them
 *
 */
public class ProjectRoleDetails 
{
    private ProjectRole projectrole;
    private Set<User> users;
    
    public ProjectRoleDetails(ProjectRole projectrole, Set<User> users)
    {
        this.projectrole = projectrole;
        this.users = users;
    }

    public ProjectRole getProjectrole()
    {
        return this.projectrole;
    }

    public Set<User> getUsers()
    {
        return this.users;
    }
}
