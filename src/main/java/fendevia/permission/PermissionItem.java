package fendevia.permission;

/**
 * One permission to ask for, with the tip shown while it is asked (null for none).
 */
public class PermissionItem {
    public String permission;
    public String tip;
}
