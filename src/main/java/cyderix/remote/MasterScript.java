/*
 * Holds one master script's code, version and last modification, and maps them to file names for
 * the workspace and for source control. The code INCLUDES_CUSTOM is special: its display name and
 * file name leave out the version. saveContent writes script text into the project's MASTERSCRIPTS
 * folder and creates the folder first when it is missing.
 */
package cyderix.remote;

import cyderix.api.util.FileUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class MasterScript extends SavableObject{
	private String code;	
	private String version;
	private String modificationUser;
	private String modificationDate;
		
	

	public MasterScript(String code,String version,String modificationuser, String modificationDate){
		this.code=code;
		this.version=version;
		this.modificationDate=modificationDate;
		this.modificationUser=modificationuser;
	}



	public String getCode() {
		return code;
	}



	public String getVersion() {
		
		return version;
	}

	public String getModification(){
		return modificationUser  + " at " + modificationDate;
	}
	
	
	
	public String getModificationUser() {		
		return modificationUser;
	}
	
	public String getModificationDate(){
		return modificationDate;
	}
	

	@Override
	public String toString(){
		if(code.equals("INCLUDES_CUSTOM"))
			return code;			
		return code + "(" + version + ")";
	}

	@Override
	public String getFileName() {
		
		if(code.equals("INCLUDES_CUSTOM"))
			return code;
		
		return FileUtil.toWindowsName(code) + "-" + version;
	}



	@Override
	public String getSCCSFileName() {
		
		// The source-control name leaves out the version, so every version of one code maps to the
		// same .js file.
		return FileUtil.toSrcControlName(code) + ".js";
	}



	public IFile saveContent(IProject workspaceProject,String js) throws CoreException {

		IFolder masterFolder=workspaceProject.getFolder("/MASTERSCRIPTS");
		
		if(!masterFolder.exists())
			masterFolder.create(true, true, null);
				
		// getFileName has no extension, so .js is added here.
		IFile file = masterFolder.getFile( getFileName() + ".js" );
		FileUtil.saveFile(file,js,null);		
		return file;
	}


}
