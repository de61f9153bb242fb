/*
 * Empty class with no members; unlike the other snapshot types it does not extend Snapshot.
 */
package com.renvivex.module.social.ui.discussion.entity;

public class SubjectSnapshot {

}
