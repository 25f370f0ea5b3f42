/*
 * Builds the controls laid over a square test pattern: a bordered panel with a colour area at the
 * top, a hide button in the middle and five radio buttons below that place the square. Choosing a
 * position calls setPosition on the TpSquare passed in. The hide button and the F5 key share one
 * action that toggles the inner panel's visibility, and it shows a notice before hiding. The outer
 * panel takes the bounds of the adapter's test-pattern area.
 */
package com.garrolor.dt.patgen.swing.components;

import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.testpattern.TpSquare;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;

/**
 * The control panel for the Measurement test pattern.
 */
public class MeasurementControlPanel
    extends TPControlPanel
{

    /**
     * Control panel.
     */
    private class ControlPanel
        extends TransparentPanel
    {

        private static final long serialVersionUID = 1L;

        /**
         * Color control panel.
         */
        private class ColorControlPanel
            extends TransparentPanel
        {
            private static final long serialVersionUID = 1L;

            private ColorSliderPanel bgPanel;
            private ColorSliderPanel fgPanel;

            /**
             * Default ColorControlPanel Constructor.
             */
            public ColorControlPanel()
            {
                setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            }
        }

        /**
         * Hide Button.
         */
        private class HideButton
            extends JButton
        {
            private static final long serialVersionUID = 1L;

            /**
             * Default HideButton Constructor.
             */
            public HideButton()
            {
                // Taking the shared action makes a click toggle the controls just as F5 does.
                // setText then gives the label, because the action is built without a name.
                super(MeasurementControlPanel.this.showHideAction);
                assert MeasurementControlPanel.this.showHideAction != null : "showHideAction must not be null!";
                setText("Hide Controls");
            }
        }

        /**
         * Position Panel.
         */
        private class PositionPanel
            extends TransparentPanel
        {
            private static final long serialVersionUID = 1L;

            /**
             * Position Radio Button.
             */
            private class PositionRadioButton
                extends JRadioButton
            {
                private static final long serialVersionUID = 1L;

                /**
                 * Default PositionRadioButton Constructor.
                 * 
                 * @param pos
                 *            The {@link MeasurementSquarePosition}
                 */
                public PositionRadioButton(final MeasurementSquarePosition pos)
                {
                    super();
                    setOpaque(false);
                    // The button has no text of its own: it is told apart by its tooltip and its
                    // place in the grid, and the position's text is used only as the action
                    // command.
                    setToolTipText(pos.getTooltipText());
                    setActionCommand(pos.getText());
                    addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(final ActionEvent e)
                        {
                            // Each click sends the chosen position straight to the test pattern,
                            // and the ButtonGroup keeps one button selected at a time.
                            MeasurementControlPanel.this.testpattern.setPosition(pos);
                        }
                    });
                }
            }

            private final ButtonGroup buttonGroup;

            /**
             * Default PositionPanel Constructor.
             */
            public PositionPanel()
            {
                super();

                this.buttonGroup = new ButtonGroup();
                setLayout(new GridBagLayout());
                setOpaque(false);

                // The five buttons form an X on a 3x3 grid, with corners at (0,0), (2,0), (0,2)
                // and (2,2) and the centre at (1,1), so every row and column holds a button.
                addButton(MeasurementSquarePosition.TOP_LEFT, 0, 0);
                addButton(MeasurementSquarePosition.TOP_RIGHT, 2, 0);
                // doClick selects CENTER and fires its listener while the panel is still being
                // built, so the test pattern starts with the square centred.
                addButton(MeasurementSquarePosition.CENTER, 1, 1).doClick();
                addButton(MeasurementSquarePosition.BOTTOM_LEFT, 0, 2);
                addButton(MeasurementSquarePosition.BOTTOM_RIGHT, 2, 2);
            }

            private JRadioButton addButton(final MeasurementSquarePosition pos, final int gridx, final int gridy)
            {
                final GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = gridx;
                gbc.gridy = gridy;
                final PositionRadioButton btn = new PositionRadioButton(pos);
                this.buttonGroup.add(btn);
                add(btn, gbc);
                return btn;
            }
        }

        /**
         * Default Constructor.
         */
        public ControlPanel()
        {
            super();
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createTitledBorder(""));
            // HideButton is added without a constraint, and BorderLayout places it in the centre,
            // between the colour area and the positions.
            add(new ColorControlPanel(), BorderLayout.PAGE_START);
            add(new HideButton());
            add(new PositionPanel(), BorderLayout.PAGE_END);
            setVisible(true);
        }
    }

    private class ShowHideAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public ShowHideAction()
        {
        }

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // The notice appears only when hiding. The dialog is modal, so the controls disappear
            // only after it is closed.
            if (MeasurementControlPanel.this.controlPanel.isVisible())
            {
                JOptionPane.showMessageDialog(null, "To show the controls again, press F5");
            }
            MeasurementControlPanel.this.controlPanel.setVisible(!MeasurementControlPanel.this.controlPanel
                .isVisible());
        }
    }

    private final ControlPanel controlPanel;
    private final ExtGraphics graphics;
    private final ShowHideAction showHideAction;
    private final TpSquare testpattern;

    private static final long serialVersionUID = 1L;

    /**
     * Default Measurement Control Panel Constructor.
     * 
     * @param adapter
     *            Adapter for the Graphics over different platforms.
     * @param testpattern
     *            The Square TestPattern (the parent).
     */
    public MeasurementControlPanel(final ExtGraphics adapter, final TpSquare testpattern)
    {
        // The test pattern must be stored before ControlPanel is built, because the CENTER click
        // there calls setPosition on it, and a null test pattern fails at that point.
        this.testpattern = testpattern;
        this.graphics = adapter;

        // The action must exist before ControlPanel, whose HideButton takes it in its constructor.
        this.showHideAction = new ShowHideAction();
        // The WHEN_IN_FOCUSED_WINDOW map lets F5 work whenever the window holding this panel has
        // focus.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F5"), "showControl");
        getActionMap().put("showControl", this.showHideAction);

        // The panel keeps JPanel's default FlowLayout, so the inner control panel sits centred at
        // the top of this area.
        setBounds(adapter.getTestPatternAreaRectangle());
        this.controlPanel = new ControlPanel();
        add(this.controlPanel);
    }

}
