/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package com.atlassian.jira.plugin.projectpanel.impl;

import com.atlassian.jira.plugin.JiraResourcedModuleDescriptor;
import com.atlassian.jira.project.browse.BrowseContext;
import com.atlassian.jira.security.JiraAuthenticationContext;

public abstract class AbstractProjectTabPanel
{
    protected JiraResourcedModuleDescriptor descriptor;

    /**
     * The context is dropped here, while Jira's class keeps it in a protected field for
     * subclasses.
     */
    public AbstractProjectTabPanel(JiraAuthenticationContext authenticationContext)
    {
    }

    /** The host hands the tab its module descriptor before it asks for the tab. */
    public void init(JiraResourcedModuleDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public abstract String getHtml(BrowseContext context);

    public abstract boolean showPanel(BrowseContext context);
}
