// Stand-in for PermissionsDispatcher's permissions.dispatcher.GrantableRequest (the 2.x/3.x
// runtime is not served by any registry; 4.x is androidx). A pending permission-guarded call that
// the generated helper runs once the permission is granted.
package permissions.dispatcher;

public interface GrantableRequest {

    /** Asks for the permission again. */
    void proceed();

    /** Gives the request up. */
    void cancel();

    /** Runs the guarded call; the permission has been granted. */
    void grant();
}
