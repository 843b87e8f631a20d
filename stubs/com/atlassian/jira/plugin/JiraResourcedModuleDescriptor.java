/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package com.atlassian.jira.plugin;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A module of atlassian-plugin.xml with its velocity resources. */
public class JiraResourcedModuleDescriptor
{
    private final Map<String, String> templates = new HashMap<String, String>();

    public JiraResourcedModuleDescriptor(Element module)
    {
        NodeList resources = module.getElementsByTagName("resource");
        for (int i = 0; i < resources.getLength(); i++)
        {
            Element resource = (Element) resources.item(i);
            if ("velocity".equals(resource.getAttribute("type")))
                this.templates.put(resource.getAttribute("name"), resource.getAttribute("location"));
        }
    }

    /** Renders the velocity resource of that name, found on the class path, with the params. */
    public String getHtml(String resourceName, Map<String, ?> params)
    {
        VelocityEngine engine = new VelocityEngine();
        engine.setProperty("resource.loaders", "class");
        engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        engine.init();
        StringWriter html = new StringWriter();
        // The context holds only the params passed in, while Jira's descriptor also adds its
        // default velocity values before rendering.
        engine.getTemplate(this.templates.get(resourceName), "UTF-8")
            .merge(new VelocityContext(new HashMap<String, Object>(params)), html);
        return html.toString();
    }
}
