/*
 * Renders the sidebar web panel through ExampleHost from the sample data and checks its markup:
 * role order, how members are shown, and who gets the admin link.
 */
package jira.plugin.projectroletab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.ExampleHost;

import org.junit.Test;

/** Job 3: the sidebar panel as the example host loads it from atlassian-plugin.xml. */
public class ProjectRoleContextProviderForSidebarPanelTest
{
    @Test
    public void panelListsRolesWithFormattedUsersAndAnAdminLinkOnlyForAdmins() throws Exception
    {
        // Rendered as alice, the one user here for whom the admin link is expected.
        String html = new ExampleHost(ExampleHost.load("stubs/sample.properties"), "alice").panel();

        // Roles come in name order and each member is a formatted profile link. A role with no
        // members shows the no-users paragraph instead of an empty list.
        assertTrue(html.contains("<h5>Developers</h5>\n<ul>\n"
            + "<li><a id=\"project-role-user-alice\" href=\"http://localhost:8080/secure/ViewProfile.jspa?name=alice\">"
            + "Alice Adams</a></li>\n"
            + "<li><a id=\"project-role-user-dave\" href=\"http://localhost:8080/secure/ViewProfile.jspa?name=dave\">"
            + "Dave Dunn</a></li>\n</ul>\n<h5>Observers</h5>\n<p>No users in this role.</p>\n<h5>Users</h5>"));
        // abe and alice share a display name; carol has none and sorts by her user name
        assertTrue(html.matches("(?s).*<h5>Users</h5>.*user-abe.*user-alice.*user-bob.*user-carol\".*"));
        // The panel's admin link carries the absolute base URL, while the tab's link is relative.
        assertTrue(html.contains("<a href=\"http://localhost:8080/plugins/servlet/project-config/DEMO/roles\">"));

        // bob and an anonymous visitor get no link to the roles page.
        assertFalse(new ExampleHost(ExampleHost.load("stubs/sample.properties"), "bob").panel().contains("project-config"));
        assertFalse(new ExampleHost(ExampleHost.load("stubs/sample.properties"), null).panel().contains("project-config"));
    }
}
