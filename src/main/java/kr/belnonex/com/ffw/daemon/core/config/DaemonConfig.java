/*
 * Holds the four top-level sections of a parsed daemon configuration: node, model, resource
 * repository and log. Each add method overwrites its single field rather than appending, so a
 * second call replaces the first. A getter returns null until its matching add method has run.
 */
package kr.belnonex.com.ffw.daemon.core.config;

import kr.belnonex.com.ffw.daemon.core.config.log.Log;
import kr.belnonex.com.ffw.daemon.core.config.model.Model;
import kr.belnonex.com.ffw.daemon.core.config.node.Node;
import kr.belnonex.com.ffw.daemon.core.config.repository.ResourceRepository;

public class DaemonConfig {
	private Node node = null;
	private Model model = null;
	private ResourceRepository repository = null;
	private Log log = null;
	
	public DaemonConfig(){}
	
	public void addNode(Node node){
		this.node = node;
	}
	
	public Node getNode(){
		return this.node;
	}

	public void addModel(Model model){
		this.model = model;
	}
	
	public Model getModel(){
		return this.model;
	}
	
	public void addResourceRepository(ResourceRepository resourceRepository){
		this.repository = resourceRepository;
	}
	
	public ResourceRepository getResourceRepository(){
		return this.repository;
	}

	public Log getLog() {
		return this.log;
	}

	public void addLog(Log log) {
		this.log = log;
	}
	
	
}
