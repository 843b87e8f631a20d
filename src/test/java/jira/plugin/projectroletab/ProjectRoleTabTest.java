/*
 * Drives the project tab through ExampleHost.tab(), which returns null when showPanel refuses, so
 * assertNull means the tab is hidden. Each test loads a fresh copy of the sample data and edits
 * it, or swaps a manager, to reach one case: no roles, a failing scheme lookup, or a duplicate
 * role name.
 */
package jira.plugin.projectroletab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.permission.PermissionSchemeManager;

import host.ExampleHost;

import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

/** Jobs 1 and 2: the tab as the example host loads it from atlassian-plugin.xml. */
public class ProjectRoleTabTest
{
    @Test
    public void tabIsShownOnlyWithBrowseUsersAndARoleOnBrowseProjects() throws Exception
    {
        // bob gets no admin link yet sees the tab, so project admin is not needed.
        assertNotNull(new ExampleHost(ExampleHost.load("stubs/sample.properties"), "bob").tab());
        // An anonymous visitor has no user, and ExampleHost refuses every permission to a null
        // user.
        assertNull(new ExampleHost(ExampleHost.load("stubs/sample.properties"), null).tab());

        Properties noRoles = ExampleHost.load("stubs/sample.properties");
        // Removing every role.* key, members included, leaves no roles on Browse Projects, so the
        // tab hides even for alice.
        noRoles.keySet().removeIf(key -> key.toString().startsWith("role."));
        assertNull(new ExampleHost(noRoles, "alice").tab());
    }

    @Test
    public void tabIsHiddenWhenTheSchemeLookUpFails() throws Exception
    {
        ExampleHost host = new ExampleHost(ExampleHost.load("stubs/sample.properties"), "alice");
        // Swapping the manager after construction takes effect because tab() builds the tab, and
        // looks up its managers, only when it is called.
        host.managers.put(PermissionSchemeManager.class, new PermissionSchemeManager()
        {
            public List<GenericValue> getSchemes(GenericValue project) throws GenericEntityException
            {
                // The test expects the tab to hide rather than let this checked exception escape
                // from tab().
                throw new GenericEntityException("database down");
            }

            public List<GenericValue> getEntities(GenericValue scheme, String type, Long permission)
            {
                return List.of();
            }
        });
        assertNull(host.tab());
    }

    @Test
    public void tabListsRolesByNameAndUsersByDisplayName() throws Exception
    {
        Properties data = ExampleHost.load("stubs/sample.properties");
        // a second role named "Users" comes after the first and is dropped
        data.setProperty("role.10009", "Users");
        // dave is in the duplicate, so a duplicate that was kept would add a second Users heading.
        data.setProperty("role.10009.users", "dave");
        String html = new ExampleHost(data, "alice").tab();

        assertTrue(html.contains("<a href=\"/plugins/servlet/project-config/DEMO/roles\">"));
        // The first heading must be Developers, so roles are ordered by name and not by role id or
        // data order.
        assertEquals("<h3>Developers</h3>", html.substring(html.indexOf("<h3>"), html.indexOf("</h3>") + 5));
        assertTrue(html.indexOf("<h3>Developers</h3>") < html.indexOf("<h3>Observers</h3>\n<p>No users"));
        assertTrue(html.indexOf("<h3>Observers</h3>") < html.indexOf("<h3>Users</h3>"));
        // The first and the last Users heading are the same one, so the duplicate role was
        // dropped.
        assertEquals(html.indexOf("<h3>Users</h3>"), html.lastIndexOf("<h3>Users</h3>"));
        // abe and alice share a display name; carol has none and shows her user name
        assertTrue(html.endsWith("<h3>Users</h3>\n<ul>\n<li>Alice Adams</li>\n<li>Alice Adams</li>\n"
            + "<li>Bob Brown</li>\n<li>carol</li>\n</ul>\n</div>\n"));

        // Even with the extra role, bob gets no admin link.
        assertFalse(new ExampleHost(data, "bob").tab().contains("project-config"));
    }
}
