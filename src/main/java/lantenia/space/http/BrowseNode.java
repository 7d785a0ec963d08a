/*
 * Holds a tree of file attributes: each node wraps one HttpFileAttributes and a Vector of child
 * nodes, and addChild reuses a matching child, so names stay unique under a parent.
 */
package lantenia.space.http;

import java.util.Vector;

public class BrowseNode{
	HttpFileAttributes attributes;
	Vector children;
	public String getName(){
		return attributes.name;
	}

	public Vector getChildren(){
	return children;
	}
	/**
	 * Scans the children in order, matching names while ignoring case, so "A.html" finds "a.html";
	 * returns null when nothing matches.
	 */
	public BrowseNode getChild(String name){
		for(int i=0;i<children.size();i++){
			BrowseNode child=(BrowseNode) children.elementAt(i);
			if(child.attributes.name.equalsIgnoreCase(name)){
				return child;
			}
		}
	return null;
	}
	
	public HttpFileAttributes getAttributes(){
		return attributes;
	}

	public BrowseNode addChild(HttpFileAttributes attributes){
		BrowseNode rvalue;
		if((rvalue=this.getChild(attributes.name))==null){
			rvalue=new BrowseNode(attributes);
			children.addElement(rvalue);
		}
		return rvalue;
	}
	
	public BrowseNode(HttpFileAttributes at){
		attributes=at;
		children=new Vector();
	}
}
