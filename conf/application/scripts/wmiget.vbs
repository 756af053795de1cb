' Prints the result of a WMI query on a host: cscript wmiget.vbs <machine> <user|null> <password|null> <namespace> <WQL>
' A header line of the property names (in the order WMI lists them), then a line for each instance; each value ends with a tab, each line with CRLF.
On Error Resume Next
Set args = WScript.Arguments
user = args(1) : password = args(2)
If user = "null" Then user = "" : password = ""
Set service = CreateObject("WbemScripting.SWbemLocator").ConnectServer(args(0), args(3), user, password)
If Err.Number <> 0 Then WScript.Echo "Error 0x" & Hex(Err.Number) & ": " & Err.Description : WScript.Quit 1
Set items = service.ExecQuery(args(4))
first = True
For Each item In items
	If first Then
		line = ""
		For Each prop In item.Properties_
			line = line & prop.Name & vbTab
		Next
		WScript.StdOut.Write line & vbCrLf
		first = False
	End If
	line = ""
	For Each prop In item.Properties_
		value = Trim(" " & prop.Value)
		If value = "" Then value = " "
		line = line & value & vbTab
	Next
	WScript.StdOut.Write line & vbCrLf
Next
If Err.Number <> 0 Then WScript.Echo "Error 0x" & Hex(Err.Number) & ": " & Err.Description
