package oracle.spatial.router.engine;

/**
 * Routing Engine Exceptions
 *
 */
public class RoutingEngineException extends RuntimeException{

	/**
	 * Creates a Routing Engine Exception without a specific message 
	 */
	public RoutingEngineException(){
		// Being a RuntimeException, it needs no throws clause on the methods that raise it.
		super();
	}	
	
	/**
	 * Creates a Routing Engine Exception with a specific message 
	 */	
	public RoutingEngineException(String message){
		super(message);
	}
}
