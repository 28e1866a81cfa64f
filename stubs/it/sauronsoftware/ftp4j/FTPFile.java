package it.sauronsoftware.ftp4j;

import java.util.Date;

/**
 * STAND-IN for ftp4j's it.sauronsoftware.ftp4j.FTPFile: ftp4j is not served by any Maven
 * repository. It holds only what FtpUtils reads (the name and the modified date), set through
 * ftp4j's own setters by FTPConnect from the listing that commons-net returns.
 */
public class FTPFile
{
    private String name;
    private Date modifiedDate;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public Date getModifiedDate() { return modifiedDate; }
    public void setModifiedDate(Date modifiedDate) { this.modifiedDate = modifiedDate; }
}
