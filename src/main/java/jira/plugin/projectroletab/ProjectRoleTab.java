package jira.plugin.projectroletab;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.plugin.projectpanel.impl.AbstractProjectTabPanel;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.browse.BrowseContext;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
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
 * This is the custom project tab that displays the project roles and the users for each.
 *
 * User must have the global "Browse Users" permission.
 * Only the project roles that are assigned to the project for "Browse Projects" are displayed.
 */
public class ProjectRoleTab extends AbstractProjectTabPanel
{
    private final PermissionManager permissionManager;
    private final ProjectRoleManager projectRoleManager;
    private final PermissionSchemeManager permissionSchemeManager;
    private static final Logger log = LoggerFactory.getLogger(ProjectRoleTab.class);

    public ProjectRoleTab(final JiraAuthenticationContext jiraAuthenticationContext,
            final PermissionManager permissionManager,
             final ProjectRoleManager projectRoleManager,
            final PermissionSchemeManager permissionSchemeManager)
    {
        super(jiraAuthenticationContext);
        this.permissionManager = permissionManager;
        this.projectRoleManager = projectRoleManager;
        this.permissionSchemeManager = permissionSchemeManager;
    }

    /**
     * This method controls what is rendered and displayed in the html by populating information in the Map object.
     */
    public String getHtml(BrowseContext ctx)
    {
        // Renders the "view" template with the project id, key, admin flag and the role/user
        // collection. If the "Browse Projects" lookup fails, the template gets an empty
        // collection.
        Project project = ctx.getProject();
        User user = ctx.getUser();

        // Is the logged in user a project administrator?
        boolean isProjectAdmin = this.permissionManager.hasPermission(Permissions.PROJECT_ADMIN, project, user);


        // store info we want to use in the html view
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("projectid", project.getId());
        params.put("projectkey", project.getKey());
        params.put("isprojectadmin", isProjectAdmin);

        // create list of project roles and users for the panel view html
        Collection<ProjectRoleDetails>
            roleDetails = new TreeSet<ProjectRoleDetails>(new Comparator<ProjectRoleDetails>()
            {
                @Override
                public int compare(ProjectRoleDetails role0, ProjectRoleDetails role1)
                {
                    // Roles are sorted by name. A role whose name equals one already in the set is
                    // not added, so only the first such role is shown. Role names must be
                    // non-null.
                    String roleName0 = role0.getProjectrole().getName();
                    String roleName1 = role1.getProjectrole().getName();
                    return roleName0.compareTo(roleName1);
                }
            });

        // The collection goes into params before it is filled. The map holds the same set, so
        // roles added below still reach the template.
        params.put("projectroledetails", roleDetails);

        /* Get the project roles used in the permission scheme for Browse project */
        final List<GenericValue> relevantProjectRoles = getRelevantProjectRolesForProject(project);

        if (relevantProjectRoles != null)
        {
            for (Iterator<GenericValue> iterator = relevantProjectRoles.iterator(); iterator.hasNext();)
            {
                GenericValue projectRoleGenericValue = iterator.next();
                // The "parameter" field holds the role id as text. A value that is not a decimal
                // number throws NumberFormatException.
                ProjectRole projectRole = this.projectRoleManager.getProjectRole
                                    (new Long(projectRoleGenericValue.getString("parameter")));
                // users within projectrole
                Set<User> users = this.projectRoleManager.getProjectRoleActors(projectRole, project).getUsers();

                // order the users by display name, falling back to the user name
                Set<User> orderedUsers = new TreeSet<User>(new Comparator<User>()
                {
                    @Override
                    public int compare(User user0, User user1)
                    {
                        String name0 = user0.getDisplayName();
                        if ((name0 == null) || name0.isEmpty())
                            name0 = user0.getName();
                        String name1 = user1.getDisplayName();
                        if ((name1 == null) || name1.isEmpty())
                            name1 = user1.getName();
                        // The comparison is case-sensitive, so "Zed" sorts before "adam" because
                        // uppercase letters come first.
                        int result = name0.compareTo(name1);
                        // users sharing a display name must not be dropped from the set
                        if (result == 0)
                            result = user0.getName().compareTo(user1.getName());
                        return result;
                    }
                });

                // A role with no users still gets an entry, with an empty set.
                orderedUsers.addAll(users);

                roleDetails.add(new ProjectRoleDetails(projectRole, orderedUsers));
            }
        }

        return this.descriptor.getHtml("view", params);
    }

    /**
     * Retrieve the project roles for the permission scheme dedicated to the project for "Browse Projects" (permission id 10).
     * @param project the project
     * @return List of GenericValue objects (project roles)
     */
    private List<GenericValue> getRelevantProjectRolesForProject(Project project)
    {
        // Stays null when the lookup throws, which callers read as no roles.
        List<GenericValue> projectRolesWithBrowsePermission = null;
        // Only the first scheme returned for the project is read. An empty scheme list throws
        // IndexOutOfBoundsException, which the catch below does not cover.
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
            log.error("Unable to retrieve generic values for permission scheme of the project or project roles used in the permission scheme", e);
        }
        return projectRolesWithBrowsePermission;
    }

    /**
     * this method controls whether the project role tab is displayed or not
     */
    public boolean showPanel(BrowseContext ctx)
    {
        Project project = ctx.getProject();
        User user = ctx.getUser();

        /* The user needs the global "Browse Users" permission */
        boolean browseUsers = this.permissionManager.hasPermission(Permissions.USER_PICKER, user );

        // Anonymous users reach this check as a null user, and the log line handles that case.
        if (!browseUsers)
        {
            log.debug("User " + (user == null ? "anonymous" : user.getName()) + " does not have Browse User permission from global "
                    + "permissions and therefore project role tab not shown");
            return false;
        }

        /* Get the project roles used in the permission scheme for Browse project */
        final List<GenericValue> relevantProjectRoles = getRelevantProjectRolesForProject(project);

        // Both a failed lookup (null) and a scheme with no roles on "Browse Projects" hide the
        // tab.
        if ((relevantProjectRoles == null) || (relevantProjectRoles.size() == 0))
        {
            log.debug("No project roles assigned to Browse Project permission in permission scheme for project "
                    + project.getKey() + " and therefore project role tab not shown");
            return false;
        }

        return true;
    }
}
