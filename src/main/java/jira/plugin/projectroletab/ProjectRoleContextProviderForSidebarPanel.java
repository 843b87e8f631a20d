/*
 * Builds the template context for a project-role sidebar panel by adding entries to the map it is
 * given: the base URL, the project id and key, whether the logged-in user holds project-admin
 * permission, and the project's roles with their users. getContextMap calls
 * getRelevantProjectRolesForProject, which reads role entities from the first permission scheme
 * attached to the project. For each entity it looks up the ProjectRole and its users through
 * ProjectRoleManager and wraps them in a ProjectRoleDetails. Roles are kept sorted by name and
 * each role's users by display name. The six collaborators are supplied once through the
 * constructor and only read afterwards.
 */
package jira.plugin.projectroletab;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.plugin.profile.UserFormatManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.sal.api.ApplicationProperties;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * this class provides the context parameters when the project role sidebar panel is used
 */
public class ProjectRoleContextProviderForSidebarPanel implements ContextProvider 
{
    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final ApplicationProperties applicationProperties;
    private final PermissionManager permissionManager;
    private final ProjectRoleManager projectRoleManager;
    private final PermissionSchemeManager permissionSchemeManager;
    private final UserFormatManager userFormatManager;
    private static final Logger log = LoggerFactory.getLogger(ProjectRoleContextProviderForSidebarPanel.class);

    /**
     * Stores each collaborator unchanged, and getContextMap uses all six of them.
     */
    public ProjectRoleContextProviderForSidebarPanel(
        final JiraAuthenticationContext jiraAuthenticationContext,
        final ApplicationProperties applicationProperties,
        final PermissionManager permissionManager,
        final ProjectRoleManager projectRoleManager,
        final PermissionSchemeManager permissionSchemeManager,
        final UserFormatManager userFormatManager)
    {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.applicationProperties = applicationProperties;
        this.permissionManager = permissionManager;
        this.projectRoleManager = projectRoleManager;
        this.permissionSchemeManager = permissionSchemeManager;
        this.userFormatManager = userFormatManager;
    }

    /**
     * No configuration parameters are read, so all state comes from the constructor.
     */
    public void init(Map<String, String> params) throws PluginParseException {}

    /**
     * Writes into the caller's map and returns that same map, so any existing values under these
     * keys are overwritten.
     */
    public Map<String, Object> getContextMap(Map<String, Object> context) 
    {
        // Retrieve the project
        Project project = (Project) context.get("project");
        context.put("baseurl", this.applicationProperties.getBaseUrl());

        // Is the logged in user a project administrator?
        User user = jiraAuthenticationContext.getLoggedInUser();
        
        boolean isProjectAdmin = this.permissionManager.hasPermission(Permissions.PROJECT_ADMIN, project, user);

        context.put("projectid", project.getId());
        context.put("projectkey", project.getKey());
        context.put("isprojectadmin", isProjectAdmin);

        // create list of project roles and users for the panel view html
        Collection<ProjectRoleDetails> 
            roleDetails = new TreeSet<ProjectRoleDetails>(new Comparator<ProjectRoleDetails>()
            {
                @Override
                public int compare(ProjectRoleDetails role0, ProjectRoleDetails role1)
                {
                    // Role names are compared with case-sensitive String.compareTo, so "Users"
                    // sorts before "developers" because 'U' comes before 'd'.
                    String roleName0 = role0.getProjectrole().getName();
                    String roleName1 = role1.getProjectrole().getName();
                    return roleName0.compareTo(roleName1);
                }
            });

        /* Get the project roles used in the permission scheme for Browse project */         
        final List<GenericValue> relevantProjectRoles = getRelevantProjectRolesForProject(project);

        // A null list means the scheme lookup threw and was logged; the panel then receives an
        // empty role set instead of an error.
        if (relevantProjectRoles != null)
        {
            for (Iterator<GenericValue> iterator = relevantProjectRoles.iterator(); iterator.hasNext();)
            {
                GenericValue projectRoleGenericValue = iterator.next();
                // The entity's parameter field holds the role id as text, so it is parsed into a
                // Long before the role is looked up.
                ProjectRole projectRole = this.projectRoleManager.getProjectRole 
                                    (new Long(projectRoleGenericValue.getString("parameter")));
                Set<User> users = this.projectRoleManager.getProjectRoleActors(projectRole, project).getUsers();

                // order the users by display name, falling back to the user name
                Set<User> orderedUsers = new TreeSet<User>(new Comparator<User>()
                {
                    @Override
                    public int compare(User user0, User user1)
                    {
                        // A missing or empty display name falls back to the login name, so a user
                        // with display name "" and name "bob" sorts as "bob".
                        String name0 = user0.getDisplayName();
                        if ((name0 == null) || name0.isEmpty())
                            name0 = user0.getName();
                        String name1 = user1.getDisplayName();
                        if ((name1 == null) || name1.isEmpty())
                            name1 = user1.getName();
                        // For example, two users both shown as "Ann Lee" with names "alee" and
                        // "alee2" compare equal here, and the name comparison below then keeps
                        // both, with alee first.
                        int result = name0.compareTo(name1);
                        // users sharing a display name must not be dropped from the set
                        if (result == 0)
                            result = user0.getName().compareTo(user1.getName());
                        return result;
                    }
                });

                // The actors are copied into the sorted set, so the role's own user set is neither
                // reordered nor changed.
                orderedUsers.addAll(users);

                roleDetails.add(new ProjectRoleDetails(projectRole, orderedUsers));
            }
        }

        // The set is added after the loop, by which point it is already filled and sorted by role
        // name.
        context.put("projectroledetails", roleDetails);
        context.put("userformat", this.userFormatManager);

        return context;
    }

    /**
     * Retrieve the project roles for the permission scheme dedicated to the project for "Browse Projects" (permission id 10).
     * @param project the project
     * @return List of GenericValue objects (project roles)
     */
    private List<GenericValue> getRelevantProjectRolesForProject(Project project)
    {
        // This stays null if the lookup throws, and getContextMap treats null as having no roles.
        List<GenericValue> projectRolesWithBrowsePermission = null;
        try
        {
            /* get the parent permission scheme for project*/
            GenericValue permissionScheme = this.permissionSchemeManager.
                                             getSchemes(project.getGenericValue()).get(0);

            /* get project roles from project permission scheme for 'Browse Projects' permission */
            projectRolesWithBrowsePermission = this.permissionSchemeManager.getEntities(permissionScheme,
                    "projectrole", new Long(10L));
        }
        catch (GenericEntityException e)
        {
            // The exception is logged and swallowed so that the panel still renders, just without
            // any roles.
            log.error("Unable to retrieve generic values for permission scheme of the project or project roles used in the permission scheme", e);            
        }
        return projectRolesWithBrowsePermission;
    }

   
}
