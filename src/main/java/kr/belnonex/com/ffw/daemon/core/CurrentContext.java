/*
 * Holds one replaceable EngineContainer reference, set by the constructor or setContext and read
 * back through getContext.
 */
package kr.belnonex.com.ffw.daemon.core;

import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;

public class CurrentContext {
	private EngineContainer context = null;
		
	public CurrentContext(EngineContainer context) {
		super();
		this.context = context;
	}
	
	public EngineContainer getContext(){
		return this.context;
	}
	
	public void setContext(EngineContainer context){
		this.context = context;
	}
	
}
