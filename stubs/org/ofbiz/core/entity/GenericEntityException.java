/* Stand-in for the host's (Jira's) type of this name: only the members that the plug-in and the example host call. */
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception
{
    public GenericEntityException(String message)
    {
        super(message);
    }
}
