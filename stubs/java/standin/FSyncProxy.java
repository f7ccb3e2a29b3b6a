package standin;

import bas.crb.CrbApp;
import bas.tls.fsync.idl.EFsync;
import bas.tls.fsync.idl.IFSyncPOA;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Stand-in of the FSync proxy: the blocks are the folders listed in fsync.bloecke; a file is
 * distributed by copying it to the same path under each block folder.
 */
class FSyncProxy extends IFSyncPOA
{

private String[] m_Bloecke;

FSyncProxy(Properties daten)
{
	m_Bloecke = Leitsystem.liste(daten, "fsync.bloecke");
}

public void distributeFile(byte[] file, int timeout) throws EFsync
{
	Path datei = vorhanden(file);
	try{
		for(String block : m_Bloecke){
			Path ziel = Path.of(block, datei.toString());
			Files.createDirectories(ziel.getParent());
			Files.copy(datei, ziel, StandardCopyOption.REPLACE_EXISTING);
		}
	}catch(IOException ex){
		throw new EFsync(CrbApp.toUString(ex.toString()));
	}
}

public void deleteFile(byte[] file, int timeout) throws EFsync
{
	boolean geloescht = false;
	try{
		for(String block : m_Bloecke){
			geloescht |= Files.deleteIfExists(Path.of(block, CrbApp.toString(file)));
		}
	}catch(IOException ex){
		throw new EFsync(CrbApp.toUString(ex.toString()));
	}
	if(!geloescht){
		throw new EFsync(CrbApp.toUString("Datei auf keinem Block: "+CrbApp.toString(file)));
	}
}

public void copyAndDistributeFile(byte[] src, byte[] dest, int timeout) throws EFsync
{
	Path ziel = Path.of(CrbApp.toString(dest));
	try{
		Files.createDirectories(ziel.toAbsolutePath().getParent());
		Files.copy(vorhanden(src), ziel, StandardCopyOption.REPLACE_EXISTING);
	}catch(IOException ex){
		throw new EFsync(CrbApp.toUString(ex.toString()));
	}
	distributeFile(dest, timeout);
}

private static Path vorhanden(byte[] file) throws EFsync
{
	Path datei = Path.of(CrbApp.toString(file));
	if(!Files.isRegularFile(datei)){
		throw new EFsync(CrbApp.toUString("Datei fehlt: "+datei));
	}
	return datei;
}
}
