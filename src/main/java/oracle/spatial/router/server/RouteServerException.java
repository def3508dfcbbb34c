/*
 * A checked exception declared by both RouteServer calls, with an optional message.
 */
package oracle.spatial.router.server;

public class RouteServerException extends Exception
{

    public  RouteServerException ( )
    {
    }

    public  RouteServerException (String message)
    {
        super (message);
    }

}
