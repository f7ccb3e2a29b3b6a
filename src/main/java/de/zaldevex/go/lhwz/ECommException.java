package de.zaldevex.go.lhwz;

/**
 * Fehler beim Zugriff auf einen Dienst des Leitsystems; jeder oeffentliche Aufruf von PSICompact
 * meldet Fehler so.
 */
public class ECommException extends Exception
{

public ECommException(String message)
{
	super(message);
}
}
