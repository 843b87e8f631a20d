/*
 * Example host: plays Jira's part for the plug-in, and no more. It answers the host's managers
 * from a data file (see sample.properties), reads atlassian-plugin.xml from the class path,
 * creates each module's class through its public constructor with the managers that it asks for,
 * calls it as Jira does and prints the HTML that its template renders.
 * Arguments: the data file, then a user name (none means an anonymous visitor).
 */
package host;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.plugin.JiraResourcedModuleDescriptor;
import com.atlassian.jira.plugin.profile.UserFormatManager;
import com.atlassian.jira.plugin.projectpanel.impl.AbstractProjectTabPanel;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.browse.BrowseContext;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleActors;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.sal.api.ApplicationProperties;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ofbiz.core.entity.GenericValue;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExampleHost
{
    private static final Long BROWSE_PROJECTS = 10L;

    /** The host's managers by type, handed to the modules' constructors. */
    public final Map<Class<?>, Object> managers = new HashMap<Class<?>, Object>();
    private final Properties data;
    private final Map<String, User> users = new HashMap<String, User>();
    private final Project project;
    private final User user;
    private final Document plugin;

    public ExampleHost(Properties data, String userName) throws Exception
    {
        this.data = data;
        this.project = new Project(Long.valueOf(data.getProperty("project.id")), data.getProperty("project.key"));
        Map<Long, ProjectRole> roles = new HashMap<Long, ProjectRole>();
        Map<ProjectRole, Set<User>> actors = new HashMap<ProjectRole, Set<User>>();
        List<GenericValue> browseRoles = new ArrayList<GenericValue>();
        for (String key : data.stringPropertyNames())
        {
            if (key.startsWith("user."))
                this.users.put(key.substring(5), new User(key.substring(5), data.getProperty(key)));
        }
        for (String key : new TreeSet<String>(data.stringPropertyNames()))
        {
            if (key.matches("role\\.\\d+"))
            {
                ProjectRole role = new ProjectRole(data.getProperty(key));
                roles.put(Long.valueOf(key.substring(5)), role);
                actors.put(role, list(key + ".users").stream().map(this.users::get).collect(Collectors.toSet()));
                browseRoles.add(new GenericValue(Map.of("parameter", key.substring(5))));
            }
        }
        this.user = this.users.get(userName);
        this.plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(ExampleHost.class.getResourceAsStream("/atlassian-plugin.xml"));

        this.managers.put(JiraAuthenticationContext.class, (JiraAuthenticationContext) () -> this.user);
        this.managers.put(ApplicationProperties.class, (ApplicationProperties) () -> data.getProperty("baseurl"));
        this.managers.put(PermissionManager.class, new PermissionManager()
        {
            public boolean hasPermission(int permission, Project project, User user)
            {
                // Ignores the project and refuses every permission but project admin, while Jira
                // checks the project's permission scheme.
                return permission == Permissions.PROJECT_ADMIN && holds("projectadmins", user);
            }

            public boolean hasPermission(int permission, User user)
            {
                // Only the user-picker global permission is answered, from the browseusers list,
                // while Jira checks its global permission grants.
                return permission == Permissions.USER_PICKER && holds("browseusers", user);
            }
        });
        this.managers.put(ProjectRoleManager.class, new ProjectRoleManager()
        {
            public ProjectRole getProjectRole(Long id)
            {
                return roles.get(id);
            }

            public ProjectRoleActors getProjectRoleActors(ProjectRole role, Project project)
            {
                // Members depend on the role alone, whatever project is passed, while in Jira they
                // differ by project.
                return () -> actors.get(role);
            }
        });
        // One scheme for the project; the data file lists only the roles on Browse Projects.
        this.managers.put(PermissionSchemeManager.class, new PermissionSchemeManager()
        {
            public List<GenericValue> getSchemes(GenericValue project)
            {
                // Returns one scheme whatever project is passed, while Jira returns the schemes
                // tied to that project.
                return List.of(new GenericValue(Map.of("name", "Permission scheme")));
            }

            public List<GenericValue> getEntities(GenericValue scheme, String type, Long permission)
            {
                // The scheme is ignored, and other types or permissions give an empty list, while
                // Jira returns whatever the scheme grants for them.
                return "projectrole".equals(type) && BROWSE_PROJECTS.equals(permission) ? browseRoles : List.of();
            }
        });
        // A profile link that shows the display name, or the user name where that is empty.
        this.managers.put(UserFormatManager.class, (UserFormatManager) (name, type, id) ->
        {
            // The format type is ignored and an unknown user name throws a NullPointerException,
            // while Jira picks the rendering by type.
            String displayName = this.users.get(name).getDisplayName();
            return "<a id=\"" + id + "\" href=\"" + data.getProperty("baseurl") + "/secure/ViewProfile.jspa?name="
                + name + "\">" + (displayName.isEmpty() ? name : displayName) + "</a>";
        });
    }

    /** The tab's HTML, or null when the tab hides itself. */
    public String tab() throws Exception
    {
        // Only the first project-tabpanel module is loaded, while Jira loads every module of the
        // descriptor.
        Element module = (Element) this.plugin.getElementsByTagName("project-tabpanel").item(0);
        AbstractProjectTabPanel tab = (AbstractProjectTabPanel) create(module.getAttribute("class"));
        tab.init(new JiraResourcedModuleDescriptor(module));
        BrowseContext context = new BrowseContext()
        {
            public Project getProject()
            {
                return ExampleHost.this.project;
            }

            public User getUser()
            {
                return ExampleHost.this.user;
            }
        };
        return tab.showPanel(context) ? tab.getHtml(context) : null;
    }

    /** The sidebar web panel's HTML, rendered with the map that its context provider gives back. */
    public String panel() throws Exception
    {
        Element module = (Element) this.plugin.getElementsByTagName("web-panel").item(0);
        Element providerElement = (Element) module.getElementsByTagName("context-provider").item(0);
        ContextProvider provider = (ContextProvider) create(providerElement.getAttribute("class"));
        Map<String, String> params = new HashMap<String, String>();
        NodeList paramElements = providerElement.getElementsByTagName("param");
        for (int i = 0; i < paramElements.getLength(); i++)
        {
            Element param = (Element) paramElements.item(i);
            params.put(param.getAttribute("name"), param.getAttribute("value"));
        }
        provider.init(params);
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("project", this.project);
        return new JiraResourcedModuleDescriptor(module).getHtml("view", provider.getContextMap(context));
    }

    /** Creates the module's class as the host's injection does: its constructor's types get the managers. */
    private Object create(String className) throws Exception
    {
        // Only the first constructor from getConstructors is tried, and a type with no manager
        // gets null, while Jira's container refuses to build such a class.
        Constructor<?> constructor = Class.forName(className).getConstructors()[0];
        return constructor.newInstance(Arrays.stream(constructor.getParameterTypes()).map(this.managers::get).toArray());
    }

    private boolean holds(String key, User user)
    {
        return user != null && list(key).contains(user.getName());
    }

    private List<String> list(String key)
    {
        return Arrays.stream(this.data.getProperty(key, "").split(",")).map(String::trim)
            .filter(name -> !name.isEmpty()).collect(Collectors.toList());
    }

    public static Properties load(String path) throws Exception
    {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(path)))
        {
            data.load(reader);
        }
        return data;
    }

    public static void main(String[] args) throws Exception
    {
        ExampleHost host = new ExampleHost(load(args[0]), args.length > 1 ? args[1] : null);
        String tab = host.tab();
        System.out.println(tab == null ? "The Project Roles tab is hidden." : tab);
        System.out.println(host.panel());
    }
}
