// Signs on to the REST API as the given user and prints the token; bizUrl, agency, userid and password come first.
var c = new java.net.URL(bizUrl + "/apis/v4/agency/auth").openConnection();
c.setRequestMethod("POST");
c.setDoOutput(true);
c.setRequestProperty("Content-Type", "application/json");
var out = c.getOutputStream();
out.write(new java.lang.String(JSON.stringify({ agency: agency, userId: userid, password: password })).getBytes("UTF-8"));
out.close();
var res = JSON.parse(String(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()));
if (res.status != 200)
	throw new Error(res.message);
aa.print(res.result);
