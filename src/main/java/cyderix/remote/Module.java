/*
 * Groups the record types of one named module and loads them from the server through a Connector.
 * loadFromServer rebuilds the list, keeping only enabled record types and loading each one's
 * tables and page flow. updateRecordType refreshes one already loaded type by full path.
 * getPageFlowScripts collects the script codes named by the loaded page flows.
 */
package cyderix.remote;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public class Module{
	private String name;
	private ArrayList<RecordType> recordTypes;
	
	

	public Module(){
		this("Unnamed"); 
	}
	
	public Module(String name){
		this.name=name;
		this.recordTypes= new ArrayList<RecordType>();
	}
	
	
	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}
	
	public ArrayList<RecordType> getRecordTypes() {
		return recordTypes;
	}



	/**
	 * Only the first type whose full path equals recType is refreshed. Its values are copied from
	 * the matching server record when one exists, and its tables and page flow are reloaded even
	 * when none matched. An unknown path changes nothing.
	 */
	public void updateRecordType(IProgressMonitor monitor,Connector c, String recType) throws UnsupportedEncodingException, IOException{		
		Gson g = new Gson();
		for(RecordType t:recordTypes){
			if(t.getFullPath().equals(recType)){		
				JsonArray arr = c.getModuleRecords(name, monitor);				
				for(int i=0;i<arr.size();i++){										
					JsonObject rec = arr.get(i).getAsJsonObject();
					RecordType tt=  g.fromJson(rec, RecordType.class);
					if(tt.getFullPath().equals(t.getFullPath())){
						t.updateValues(tt);
						break;
					}
				}
				
				t.loadTables(c);
				t.loadPageFlow(c);
				break;
			}
		}
	}
	
	public void loadFromServer(IProgressMonitor monitor,Connector c) throws UnsupportedEncodingException, IOException{					
		// Clearing first makes a reload replace the list rather than append to it; cancelling
		// leaves a partial list.
		recordTypes.clear();
		Gson g = new Gson();
		JsonArray arr = c.getModuleRecords(name, monitor);				
		monitor.beginTask("Downloading module " + name + "'s ASIs", arr.size());
		for(int i=0;i<arr.size() && !monitor.isCanceled();i++){						
			JsonObject rec = arr.get(i).getAsJsonObject();
			RecordType t=  g.fromJson(rec, RecordType.class);
			if(t.isEnabled()){
				monitor.subTask(t.getSpecInfoCode());				
				t.loadTables(c);
				t.loadPageFlow(c);				
				recordTypes.add(t);
			}
			monitor.worked(1);			
		}
	}



	public Scripts getPageFlowScripts() {
		Scripts ret = new Scripts();
		for (RecordType t:recordTypes){
			if(t.getPageFlow()!=null){
				ArrayList<String> scripts=t.getPageFlow().getScripts();
				for(String scode:scripts){
					// The code is passed as both of the first two arguments. A code listed by
					// several page flows is added once per occurrence.
					ret.add(new Script(scode,scode,"",""));
				}
			}
		}
		
		
		return ret;
	}

}
