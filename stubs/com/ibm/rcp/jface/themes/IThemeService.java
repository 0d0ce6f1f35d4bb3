/*
 * Stand-in for the rich-client platform's theme service interface (outside code that no registry
 * serves). The plug-in only looks the service up in the OSGi registry by this type's name.
 */
package com.ibm.rcp.jface.themes;

public interface IThemeService {
}
