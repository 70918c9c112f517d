/*
 * Plain data holder for one folder node: an identifier, message counts, descriptive attributes and
 * a wrapper of child folders. Because that wrapper holds a list of this same type, a whole folder
 * tree can nest to any depth. Every member is a plain getter or setter that stores or returns the
 * value unchanged, with nothing validated; unset fields stay null, 0 or false.
 */
package com.meltarix.portal.network.responses;

import java.util.List;

public class RestFolderResponse {

    String folderIdentifier;

    FolderQuota quota;

    FolderAttribute attribute;

    /**
     * Children sit inside a Subfolders wrapper rather than directly in a list, so walking the tree
     * takes getFolders().getFolder() with a null check at each level.
     */
    Subfolders folders;

    public String getFolderIdentifier() {
        return folderIdentifier;
    }

    public void setFolderIdentifier(String folderIdentifier) {
        this.folderIdentifier = folderIdentifier;
    }

    public FolderQuota getQuota() {
        return quota;
    }

    public void setQuota(FolderQuota quota) {
        this.quota = quota;
    }

    public FolderAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(FolderAttribute attribute) {
        this.attribute = attribute;
    }

    public Subfolders getFolders() {
        return folders;
    }

    public void setFolders(Subfolders folders) {
        this.folders = folders;
    }

    /**
     * Both counts are ints that start at 0, so a quota whose counts were never set cannot be told
     * apart from an empty folder.
     */
    public static class FolderQuota {

        int totalMessages;

        int unreadMessages;

        public int getUnreadMessages() {
            return unreadMessages;
        }

        public void setUnreadMessages(int unreadMessages) {
            this.unreadMessages = unreadMessages;
        }

        public int getTotalMessages() {
            return totalMessages;
        }

        public void setTotalMessages(int totalMessages) {
            this.totalMessages = totalMessages;
        }
    }

    /**
     * Name, full name and type are free strings with no fixed set of values enforced here, and
     * systemFolder defaults to false.
     */
    public static class FolderAttribute {

        String folderName;

        String folderFullname;

        String folderType;

        boolean systemFolder;

        int expireDays;

        public String getFolderName() {
            return folderName;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public String getFolderFullname() {
            return folderFullname;
        }

        public void setFolderFullname(String folderFullname) {
            this.folderFullname = folderFullname;
        }

        public String getFolderType() {
            return folderType;
        }

        public void setFolderType(String folderType) {
            this.folderType = folderType;
        }

        public boolean isSystemFolder() {
            return systemFolder;
        }

        public void setSystemFolder(boolean systemFolder) {
            this.systemFolder = systemFolder;
        }

        public int getExpireDays() {
            return expireDays;
        }

        public void setExpireDays(int expireDays) {
            this.expireDays = expireDays;
        }
    }

    /**
     * An empty list and a null list both mean no children, but only the empty list can be iterated
     * without a null check.
     */
    public static class Subfolders {

        /**
         * Each element is a complete RestFolderResponse with its own quota, attribute and child
         * folders.
         */
        List<RestFolderResponse> folder;

        public List<RestFolderResponse> getFolder() {
            return folder;
        }

        public void setFolder(List<RestFolderResponse> folder) {
            this.folder = folder;
        }
    }
}
