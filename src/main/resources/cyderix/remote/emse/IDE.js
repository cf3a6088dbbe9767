// Runs the SCRIPT_TEXT it is given; the printed output is the SCRIPT_RESULT, a thrown error the ERROR.
try {
	eval(aa.env.getValue("SCRIPT_TEXT"));
	aa.env.setValue("SCRIPT_RESULT", aa.getOutput());
} catch (e) {
	aa.env.setValue("ERROR", String(e));
}
