/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package com.atlassian.jira.permission;

import java.util.List;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public interface PermissionSchemeManager
{
    List<GenericValue> getSchemes(GenericValue project) throws GenericEntityException;

    List<GenericValue> getEntities(GenericValue scheme, String type, Long permission) throws GenericEntityException;
}
