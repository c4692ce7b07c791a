// Stand-in for the DataWeave API, which no registry serves: the receiver of parser notifications.
package org.mule.weave.v2.parser.phase.listener;

/**
 * Handed to the type helpers; the stand-in's helpers raise no notifications.
 */
public class ParsingNotificationManager {
}
