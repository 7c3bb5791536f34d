/*
 * Manages one folder per case id under diagnostics/cases in the app's files directory. A single
 * instance, built from the first ToolSession passed in, makes sure the base folder exists and
 * remembers the selected case. selectCase only accepts ids whose folder already exists, so
 * createCase has to run first. deleteCase cancels the case's agents through AgentManager before
 * removing the folder. getCasePath resolves a folder without needing the instance.
 */
package app.agent2;

import app.logging.Logger;

import app.agent.AgentManager;
import app.tools.hub.ToolSession;

import android.content.Context;

import app.net.FileUtil;
import app.net.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CaseDirectory {

    private static CaseDirectory instance;

    private ToolSession host;
    private String selectedCase = null;

    /**
     * Only the session from the first call is kept, and later sessions are ignored.
     */
    public static synchronized CaseDirectory getInstance(ToolSession session) {
        if (instance == null) {
            instance = new CaseDirectory(session);
        }
        return instance;
    }

    private CaseDirectory(ToolSession session) {
        host = session;
        boolean dirCreated;
        // mkdirs also creates missing parents. Its result is only logged, so construction goes on
        // even if the folder could not be made.
        File caseDirectory = new File(host.getContext().getFilesDir().getAbsolutePath() + "/diagnostics/cases");
        if (!caseDirectory.exists()) {
            dirCreated = caseDirectory.mkdirs();
        } else {
            dirCreated = true;
        }

        Logger.logDebug("cases directory :" + dirCreated);
    }

    /**
     * On failure the previous selection is kept.
     */
    public boolean selectCase(String caseId) {
        if (resolveCaseDir(host.getContext(), caseId) == null) {
            return false;
        }
        selectedCase = caseId;
        return true;
    }

    public String getSelectedCase() {
        return selectedCase;
    }

    public boolean createCase(String caseId) {
        if (!StringUtils.isValid(caseId)) {
            return false;
        }
        File caseDir = new File(host.getContext().getFilesDir().getAbsolutePath() + "/diagnostics/cases/" + caseId);
        if (!caseDir.exists()) {
            // mkdir does not create parents, so this returns false if the base folder is missing.
            // An existing folder returns true.
            return caseDir.mkdir();
        }
        return true;
    }

    public boolean deleteCase(String caseId) {
        // Agents are cancelled before the id is checked, so an id rejected by StringUtils.isValid
        // still reaches cancelAgents.
        AgentManager.getInstance(host.getContext()).cancelAgents(caseId);
        if (!StringUtils.isValid(caseId)) {
            return false;
        }
        File targetFiles = new File(host.getContext().getFilesDir().getAbsolutePath() + "/diagnostics/cases/" + caseId);
        if (!targetFiles.exists()) {
            return true;
        }
        boolean success = FileUtil.deleteRecursively(targetFiles);
        // The fallback deletes only direct children. File.delete fails on a non-empty subfolder,
        // and the case folder itself is left in place. For example, a case holding one subfolder
        // that contains files stays non-empty, so this returns false.
        if (!success) {
            //try again
            String[] names = targetFiles.list();
            if (names != null) {
                for (String fileName : names) {
                    File artifactFile = new File(targetFiles, fileName);
                    artifactFile.delete();
                }
            }
            File[] rest = targetFiles.listFiles();
            success = rest != null && rest.length == 0;
        }

        return success;
    }

    /**
     * Returns the names of all entries, folders and files alike, in the order listFiles gives. A
     * missing base folder yields an empty list.
     */
    public List<String> listCases() {
        File caseDir = new File(host.getContext().getFilesDir() + "/diagnostics/cases");
        File[] content = caseDir.listFiles();
        if (content == null) {
            return new ArrayList<>();
        }
        List<String> files = new ArrayList<>(content.length);
        for (int i = 0; i < content.length; i++) {
            files.add(i, content[i].getName());
        }
        return files;
    }

    /**
     * Returns null when the id is invalid or its folder does not exist.
     */
    public static final String getCasePath(Context context, String caseId) {
        File caseFile = resolveCaseDir(context, caseId);
        return (caseFile == null) ? null : caseFile.getAbsolutePath();
    }

    private static File resolveCaseDir(Context context, String caseId) {
        if (!StringUtils.isValid(caseId)) {
            return null;
        }
        File caseFile = new File(context.getFilesDir().getAbsolutePath() + "/diagnostics/cases/" + caseId);
        if (caseFile.exists()) {
            return caseFile;
        }
        return null;
    }


}
